package in.nortavan.bulbulapplication.bean;

/**
 * The answer to updating a kid profile.
 */
public class DeleteKidResponse {
}
