/*
 * Ordered constants for the stages of an import flow, from Unitinialized to Done.
 */
package com.prileza.wsmguest.ui.dialog;

enum ImportStep
{
    Unitinialized,
    ImportDialog,
    WaitUserStorage,
    FinalInfoMessage,
    Done
}
