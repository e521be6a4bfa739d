/*
 * Reuses AudioScreenTest, handing its constructor the Audio126903 class.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

public class Audio126903Test extends AudioScreenTest {

    public Audio126903Test() {
        super(Audio126903.class);
    }
}
