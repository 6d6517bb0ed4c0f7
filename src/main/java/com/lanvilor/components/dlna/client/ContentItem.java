package com.lanvilor.components.dlna.client;

import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

/**
 * Wraps a DIDL container or item with the service it came from. isContainer is fixed by the
 * constructor used, so exactly one of getContainer and getItem returns non-null.
 */
public class ContentItem{
    private Service service;
    private DIDLObject content;
    private String id;
    private Boolean isContainer;
    private Device device;

    public ContentItem(Container content, Service service, Device device) {
        this.device = device;
        this.service = service;
        this.content = content;
        this.id = content.getId();
        this.isContainer = true;
    }

    /**
     * Leaves device null, so getDevice returns a device only for containers built with the
     * three-argument constructor.
     */
    public ContentItem(Container content, Service service) {
        this.service = service;
        this.content = content;
        this.id = content.getId();
        this.isContainer = true;
    }

    /**
     * Like the other constructors, this reads content.getId() at once, so a null content throws
     * NullPointerException here.
     */
    public ContentItem(Item content, Service service) {
        this.service = service;
        this.content = content;
        id = content.getId();
        isContainer = false;
    }

    public Container getContainer() {
        return isContainer ? (Container)content : null;
    }

    public Item getItem() {
        return isContainer ? null : (Item) content;
    }

    public Service getService() {
        return service;
    }

    public Device getDevice() {
        return device;
    }

    public Boolean isContainer() {
        return isContainer;
    }

    /*
     * Defines whether an object equals to another object
     * @param o The object to be compared with
     * @return True if they are equal and False otherwise
    */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContentItem ipc = (ContentItem) o;

        // Equality uses only the DIDL id, so wrappers with the same id from different services or
        // devices compare equal.
        return id.equals(ipc.id);

    }

    /*
    * Defines the hashcode of this object
    */
    @Override
    public int hashCode() {
        return  content.hashCode();
    }

    /*
     * @return The title of this object
    */
    @Override
    public String toString() {
        return content.getTitle();
    } // end toString
}
