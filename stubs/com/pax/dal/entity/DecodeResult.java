// Stand-in for the PAX device SDK (NeptuneLite API), which no package registry serves: only the members this app calls.
package com.pax.dal.entity;

public class DecodeResult {
    private final String content;

    public DecodeResult(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
