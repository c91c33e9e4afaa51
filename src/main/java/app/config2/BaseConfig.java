/*
 * Debug flag and error text shared by config subclasses, defaulting to off and empty.
 */
package app.config2;

public class BaseConfig {
    public boolean debug = false;
    public String errorMessage = "";
}
