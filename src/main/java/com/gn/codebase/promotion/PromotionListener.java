/*
 * Callback reporting a selected promotion by its list position.
 */
package com.gn.codebase.promotion;

public interface PromotionListener {
    void onPromotionSelected(int position);
}
