/*
 * Declares view setup, travel status updates, a post-login hook, a detach notice, keyboard hiding,
 * claim-based permission checks and loader control.
 */
package it.welvotor.tss.fragment;

import it.welvotor.tss.constants.Claim;
import it.welvotor.tss.constants.TravelStateStep;

public interface InteractionListerner {

    void initView();
    void updateStatus(TravelStateStep travelStateStep);
    void onAfterLogin();
    void onDetachFragment();
    void hideInputMethod();
    boolean hasPermission(Claim ...claim);
    void startLoader();
    void stopLoader();
}
