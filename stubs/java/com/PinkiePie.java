// Stand-in for com.PinkiePie (an ad-stripping mod's placeholder, not a served library): it stands where an ad load was, and does nothing.
package com;

public final class PinkiePie {

    private PinkiePie() {
    }

    public static void DianePie() {
    }
}
