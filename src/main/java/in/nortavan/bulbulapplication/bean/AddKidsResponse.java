package in.nortavan.bulbulapplication.bean;

/**
 * The answer to adding a kid profile.
 */
public class AddKidsResponse {
}
