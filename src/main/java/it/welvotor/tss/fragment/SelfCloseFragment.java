/*
 * Contract letting a fragment answer a back press; ServicesAvailabilityFragment always answers
 * false.
 */
package it.welvotor.tss.fragment;

public interface SelfCloseFragment {
    public boolean onBackPressed();
}
