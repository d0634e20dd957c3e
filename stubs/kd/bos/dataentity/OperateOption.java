package kd.bos.dataentity;

import java.util.HashMap;

/** Stand-in for the host platform's operation options: named values. */
public class OperateOption extends HashMap<String, String> {

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(final String name, final String value) {
        put(name, value);
    }
}
