package com.lanvilor.exceptions;

/**
 * Класс исключения отпраки статистики в GA.
 */
public class SendToGAException extends StackException {

}
