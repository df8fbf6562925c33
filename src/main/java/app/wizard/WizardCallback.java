/*
 * Receives wizard page results; WizardPage1Fragment fills only the third argument.
 */
package app.wizard;

public interface WizardCallback {
     void onPageResult(PageResult pageAudio, PageResult pageScreening, PageResult pageNewUi);
}
