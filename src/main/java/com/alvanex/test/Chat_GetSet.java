package com.alvanex.test;

/**
 * The item type of MyChatAdapter's long-click hook, which nothing uses; it carries no data.
 */
public class Chat_GetSet {
}
