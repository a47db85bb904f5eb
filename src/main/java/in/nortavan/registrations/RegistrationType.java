package in.nortavan.registrations;

/**
 * Picks which helper SignupManager.performSignup creates.
 */
public enum RegistrationType {
    /* FaceBook */
    FACEBOOK,
    /* Google Plus */
    GPLUS
}
