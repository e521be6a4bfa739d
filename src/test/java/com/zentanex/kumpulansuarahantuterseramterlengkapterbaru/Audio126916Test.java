/*
 * Reuses AudioScreenTest, handing its constructor the Audio126916 class.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

public class Audio126916Test extends AudioScreenTest {

    public Audio126916Test() {
        super(Audio126916.class);
    }
}
