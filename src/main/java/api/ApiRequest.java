package api;

/**
 * A membership request passed through to the profile API.
 */
public class ApiRequest {
}
