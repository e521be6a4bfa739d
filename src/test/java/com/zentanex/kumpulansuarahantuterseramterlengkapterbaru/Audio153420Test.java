/*
 * Reuses AudioScreenTest, handing its constructor the Audio153420 class.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

public class Audio153420Test extends AudioScreenTest {

    public Audio153420Test() {
        super(Audio153420.class);
    }
}
