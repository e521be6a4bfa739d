/*
 * Reuses AudioScreenTest, handing its constructor the Audio126910 class.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

public class Audio126910Test extends AudioScreenTest {

    public Audio126910Test() {
        super(Audio126910.class);
    }
}
