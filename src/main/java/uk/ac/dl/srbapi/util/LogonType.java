/*
 * Only CREDENTIAL_ONLY exists, and SRBSizeCallable connects only for that value.
 */
package uk.ac.dl.srbapi.util;

/**
 * How a download logs on to an SRB server.
 */
public enum LogonType {
    CREDENTIAL_ONLY
}
