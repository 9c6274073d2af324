/*
 * Holds three int values for one row, which are set through the three-argument constructor and
 * have no setters. The no-argument constructor leaves all three at zero.
 */
package com.garsadex.ssl.miniconnect.bean;

public class UserItemBean {

    private int head;
    private int desc;
    private int tail;


    public UserItemBean(){}
    public UserItemBean(int head,int desc,int tail){
        this.head=head;
        this.desc=desc;
        this.tail=tail;
    }
    public int getHead() {
        return head;
    }

    public int getDesc() {
        return desc;
    }

    public int getTail() {
        return tail;
    }
}
