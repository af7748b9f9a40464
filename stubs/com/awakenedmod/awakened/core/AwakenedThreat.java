// Stand-in for Awakened's AwakenedThreat: the marker of Awakened's hostile mobs; named bosses answer isBoss().
package com.awakenedmod.awakened.core;

public interface AwakenedThreat {
    boolean isBoss();
}
