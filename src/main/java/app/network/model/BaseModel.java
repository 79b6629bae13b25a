package app.network.model;

/**
 * Has no members; subclasses supply all fields.
 */
public abstract class BaseModel {
}
