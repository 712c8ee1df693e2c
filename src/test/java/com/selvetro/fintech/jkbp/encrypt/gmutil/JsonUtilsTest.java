/*
 * Checks that getSortJson orders keys at every depth, inside nested objects and objects within
 * arrays, while array element order and null values stay as they are.
 */
package com.selvetro.fintech.jkbp.encrypt.gmutil;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;

import org.junit.Test;

public class JsonUtilsTest {

    @Test
    public void sortsKeysOfNestedObjectsAndOfObjectsInArrays() {
        String json = "{\"b\":1,\"a\":{\"d\":[{\"y\":\"1\",\"x\":2},3],\"c\":null}}";
        assertEquals("{\"a\":{\"c\":null,\"d\":[{\"x\":2,\"y\":\"1\"},3]},\"b\":1}",
                JsonUtils.getSortJson(JsonParser.parseString(json).getAsJsonObject()).toString());
    }

}
