/*
 * Holds which SRB error codes to log. Setting included codes selects include mode, and setting
 * excluded codes selects exclude mode with allExceptions true, so the setter called last decides
 * the mode. checked becomes true once either setter runs and stays true.
 */
package uk.ac.dl.srbapi.srb;

public class SRBLogErrors {

    protected int[] includedExceptions;
    protected int[] excludedExceptions;
    protected boolean allExceptions = false;
    private boolean checked = false;

    protected int[] getIncludedExceptions() {
        return includedExceptions;
    }

    protected void setIncludedExceptions(int[] includedExceptions) {
        this.allExceptions = false;
        checked = true;
        this.includedExceptions = includedExceptions;
    }

    protected int[] getExcludedExceptions() {
        return excludedExceptions;
    }

    protected void setExcludedExceptions(int[] excludedExceptions) {
        this.allExceptions = true;
        checked = true;
        this.excludedExceptions = excludedExceptions;
    }

    protected boolean isAllExceptions() {
        return allExceptions;
    }

    public boolean isChecked() {
        return checked;
    }
}
