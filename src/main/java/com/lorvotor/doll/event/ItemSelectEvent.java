package com.lorvotor.doll.event;

/**
 * EventBus事件: its key tells the editor what to do ("random" builds a random face)
 */
public class ItemSelectEvent {
    /**
     * The key is set once and has no setter.
     */
    private String key;

    public ItemSelectEvent(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
