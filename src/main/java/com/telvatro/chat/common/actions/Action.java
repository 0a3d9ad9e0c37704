package com.telvatro.chat.common.actions;

import com.telvatro.chat.common.results.Result;

import java.io.Serializable;

/**
 * Interface to represent an action of some kind.
 *
 * @param <R> the result type
 */
public interface Action<R extends Result> extends Serializable
{

}
