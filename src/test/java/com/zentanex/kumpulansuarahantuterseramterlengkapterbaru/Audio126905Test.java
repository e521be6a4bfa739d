/*
 * Reuses AudioScreenTest, handing its constructor the Audio126905 class.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

public class Audio126905Test extends AudioScreenTest {

    public Audio126905Test() {
        super(Audio126905.class);
    }
}
