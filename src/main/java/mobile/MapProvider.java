package mobile;

/** Which mobile services (and so which maps) the device offers. */
public enum MapProvider {
    Google,
    Huawei,
    None
}
