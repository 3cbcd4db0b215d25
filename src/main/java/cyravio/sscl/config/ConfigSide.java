/*
 * The side a config serves; the screen locks SERVER configs while connected to a remote server.
 */
package cyravio.sscl.config;

public enum ConfigSide {
    CLIENT,
    SERVER,
    COMMON
}
