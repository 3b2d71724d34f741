/*
 * Wraps one idName string, fixed at construction.
 */
package com.ralrario.frasesdiarias;

public class Category {
	
	private String idName;
	
	public Category(String idName){
		this.idName = idName;
	}

}
