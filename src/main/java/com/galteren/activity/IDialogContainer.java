/*
 * Exposes the current dialog id, which DialogDetailActivity returns from dialogID.
 */
package com.galteren.activity;

public interface IDialogContainer {
    public int getDialogId();
}
