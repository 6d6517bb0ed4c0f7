/*
 * Shared Dispatcher that Threads.ifNotNull and ifBothNotNull return after their callback ran.
 */
package app.async;

import app.dispatcher.Dispatcher;

public class EmptyResult extends Dispatcher {
    static final EmptyResult instance = new EmptyResult();
}
