/*
 * Four fixed result constants with no fields or behavior of their own.
 */
package app.registration;

public enum RegistrationResult {

    SUCCESSFUL,
    REREGISTER,
    CANCELLED,
    ALREADY_SELECTED

}
