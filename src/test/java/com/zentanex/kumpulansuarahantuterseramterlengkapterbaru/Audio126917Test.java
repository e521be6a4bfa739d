/*
 * Reuses AudioScreenTest, handing its constructor the Audio126917 class.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

public class Audio126917Test extends AudioScreenTest {

    public Audio126917Test() {
        super(Audio126917.class);
    }
}
