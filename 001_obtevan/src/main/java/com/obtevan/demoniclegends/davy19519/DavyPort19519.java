/*
 * Declares the game operations that DavyRuntime19519 reaches through the port it installs. Worlds,
 * entities and owners are typed as Object, so each implementation chooses the concrete types.
 * Queries return booleans, numbers, arrays or lists. The other members are void commands, except
 * hit and spend, which also return a boolean.
 */
package com.obtevan.demoniclegends.davy19519;

import java.util.List;

public interface DavyPort19519 {
    boolean valid(Object subject); boolean server(Object world); boolean player(Object subject);
    boolean davy(Object subject); boolean form(Object subject); boolean noAi(Object subject);
    boolean blocked(Object subject); boolean busy(Object subject); boolean regenerating(Object subject);
    boolean enemy(Object owner, Object subject); boolean reachable(Object owner, Object subject, double range);
    Object world(Object subject); Object target(Object subject); long time(Object world);
    int id(Object subject); double[] pos(Object subject); double[] look(Object subject);
    double health(Object subject); double maxHealth(Object subject);
    /**
     * Takes a centre point and a range and returns an untyped list, so callers must check each
     * element's type.
     */
    List<?> near(Object world, double x, double y, double z, double range);
    boolean hit(Object owner, Object subject, float amount, float ceiling);
    void impulse(Object subject, double x, double y, double z);
    void seal(Object subject, int duration);
    void animate(Object subject, String clip);
    void status(Object subject);
    void weather(Object world);
    void explode(Object world, double x, double y, double z, float radius);
    void visual(Object subject, VisualPacket19519 packet);
    boolean spend(Object subject, double energy);
    /**
     * ready and cooldown use the same subject-and-slot key, and selected returns an int slot.
     */
    boolean ready(Object subject, int slot);
    int selected(Object subject);
    void cooldown(Object subject, int slot, int time);
    void notice(Object subject, String message);
}
