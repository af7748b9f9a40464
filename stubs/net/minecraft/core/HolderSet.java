// Stand-in for Minecraft's HolderSet: an ordered set of holders, either listed directly or named by a tag.
package net.minecraft.core;

import net.minecraft.tags.TagKey;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> contents();

    default Stream<Holder<T>> stream() { return contents().stream(); }
    default int size() { return contents().size(); }
    default Holder<T> get(int index) { return contents().get(index); }
    default boolean contains(Holder<T> holder) { return contents().contains(holder); }
    default Optional<TagKey<T>> unwrapKey() { return Optional.empty(); }
    @Override default Iterator<Holder<T>> iterator() { return contents().iterator(); }

    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) {
        return direct(List.of(holders));
    }

    static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) {
        List<Holder<T>> copy = List.copyOf(holders);
        return () -> copy;
    }

    static <T> HolderSet<T> empty() {
        return List::of;
    }

    /** The holders of one tag; the registry rebinds the contents when the tag changes. */
    class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        /**
         * A Named set that was never bound reads as an empty list in this stub, unlike Minecraft,
         * where reading the contents of an unbound tag throws IllegalStateException.
         */
        private List<Holder<T>> contents = List.of();

        public Named(TagKey<T> key) {
            this.key = key;
        }

        public TagKey<T> key() { return key; }
        @Override public List<Holder<T>> contents() { return contents; }
        @Override public Optional<TagKey<T>> unwrapKey() { return Optional.of(key); }

        void bind(List<Holder<T>> contents) {
            this.contents = List.copyOf(contents);
        }

        @Override
        public String toString() {
            return "NamedSet(" + key + ")" + contents;
        }
    }
}
