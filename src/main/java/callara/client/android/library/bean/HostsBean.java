/*
 * Holds one String per service host. Nothing here parses or checks them, so splitting session into
 * host and port is left to whoever reads it.
 */
package callara.client.android.library.bean;

/**
 * Hosts the server assigns at login; session is the socket address ("host:port").
 */
public class HostsBean {
    public String business;
    public String circle;
    public String device;
    public String news;
    public String session;
    public String shop;
    public String staticmap;
    public String store;
    public String upload;
    public String web;
}
