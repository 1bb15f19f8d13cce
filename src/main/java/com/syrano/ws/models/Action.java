package com.syrano.ws.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The Class Action.
 *
 */
public class Action extends RealmObject implements Comparable<Action> {

    /**
     * Action ID
     */
    @PrimaryKey
    protected String id;

    /**
     * Action priority
     */
    private int priority;

    /**
     * Action order
     */
    private int order;

    /**
     * Action name
     */
    protected String name;

    /**
     * Action style properties
     */
    protected Style style;

    /**
     * Action icon
     */
    protected String icon;

    /**
     * Action type like URL, EMAIL, PHONE ...etc.
     */
    protected String type;

    /**
     * Action data
     */
    protected Content content;

    /**
     * Action background image
     */
    private String backgroundImage;

    /**
     * Gets the action ID.
     *
     * @return the action ID
     */
    public String getId() {
        // The id is the Realm primary key, so it must be unique among stored actions.
        return id;
    }

    /**
     * Sets the action ID.
     *
     * @param id the new action ID
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Gets the action priority.
     *
     * @return the action priority
     */
    private int getPriority() {
        return priority;
    }

    /**
     * Sets the action priority.
     *
     * @param priority the new action priority
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Gets the action order.
     *
     * @return the action order
     */
    private int getOrder() {
        return order;
    }

    /**
     * Sets the action order.
     *
     * @param order the new action order
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Gets the action name.
     *
     * @return the action name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the action name.
     *
     * @param name the new action name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the style.
     *
     * @return the style
     */
    public Style getStyle() {
        return style;
    }

    /**
     * Sets the style.
     *
     * @param style the new style
     */
    public void setStyle(Style style) {
        this.style = style;
    }

    /**
     * Gets the icon.
     *
     * @return the icon
     */
    public String getIcon() {
        return icon;
    }

    /**
     * Sets the icon.
     *
     * @param icon the new icon
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Gets the action type.
     *
     * @return the action type
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the action type.
     *
     * @param type the new action type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Gets the action content.
     *
     * @return the action content
     */
    public Content getContent() {
        return content;
    }

    /**
     * Sets the action content.
     *
     * @param content the new action content
     */
    public void setContent(Content content) {
        this.content = content;
    }

    /**
     * Gets the action background image.
     *
     * @return the action background image
     */
    public String getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * Sets the action background image.
     *
     * @param backgroundImage the new action background image
     */
    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    /**
     * Sorts by the key order - priority * 100, smallest key first. This puts higher priority first
     * and, within one priority, lower order first. For example, priority 2 with order 5 gives
     * -195, which sorts before priority 1 with order 5 at -95.
     */
    @Override
    public int compareTo(Action action) {
        // Because of the 100 weight, an order gap of 100 or more can outweigh one step of
        // priority. For example, priority 1 with order 150 gives 50, which sorts after priority 0
        // with order 20.
        int x = (action.getOrder() - action.getPriority() * 100);
        int y = (this.getOrder() - this.getPriority() * 100);

        if (x > y)
            return -1;
        else if (x < y)
            return 1;

        return 0;
    }

    @Override
    public String toString() {
        return "Action{" +
                "id='" + id + '\'' +
                ", priority=" + priority +
                ", order=" + order +
                ", name='" + name + '\'' +
                ", style=" + style +
                ", icon=" + icon +
                ", type='" + type + '\'' +
                ", content=" + content +
                ", backgroundImage='" + backgroundImage + '\'' +
                '}';
    }
}
