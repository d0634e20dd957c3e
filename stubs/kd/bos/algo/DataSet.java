package kd.bos.algo;

import java.util.ArrayList;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for the host platform's query result: its rows, in order. */
public class DataSet extends ArrayList<DynamicObject> implements AutoCloseable {

    @Override
    public void close() {
        clear();
    }
}
