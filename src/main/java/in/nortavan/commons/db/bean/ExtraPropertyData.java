package in.nortavan.commons.db.bean;

/**
 * Extra data handed to an update beside the entity.
 */
public class ExtraPropertyData {
}
