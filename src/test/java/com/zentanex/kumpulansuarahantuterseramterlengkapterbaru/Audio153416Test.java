/*
 * Reuses AudioScreenTest, handing its constructor the Audio153416 class.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

public class Audio153416Test extends AudioScreenTest {

    public Audio153416Test() {
        super(Audio153416.class);
    }
}
