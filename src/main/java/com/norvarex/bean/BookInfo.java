package com.norvarex.bean;

/** 书目 (MyCourseActivity's list; nothing fills it). */
public class BookInfo {
}
