/*
 * Four verification states in declaration order: NONE, APPROVAL, CODE, UNDEFINED.
 */
package app.status;

public enum VerificationStatus {
	NONE,
	APPROVAL,
	CODE,
	UNDEFINED
}
