/*
 * Runtime-retained type annotation that attaches a command name to a class, readable through
 * reflection.
 */
package com.velbetix.comm.Annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( { ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface CmdControl {
	String name();				// 指令显示名称
}
