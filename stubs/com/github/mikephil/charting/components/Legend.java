// Stand-in for the MPAndroidChart class of the same name; that library is not served by any
// registry reachable here. Written for this project with only the members it calls.
package com.github.mikephil.charting.components;

/** Only the inherited enabled flag is used. */
public class Legend extends ComponentBase {
}
