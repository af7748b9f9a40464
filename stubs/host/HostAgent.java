// Stand-in host: the Java agent that applies the mods' mixins as the game's classes load, as a mod loader would.
package host;

import java.lang.instrument.Instrumentation;

public final class HostAgent {
    private HostAgent() {
    }

    public static void premain(String args, Instrumentation inst) throws Exception {
        // The rest of the host lives on the class path, not in the agent jar.
        Class.forName("host.MixinSetup").getMethod("start", Instrumentation.class).invoke(null, inst);
    }
}
