/*
 * Maps one Test row to an int id and a name; a fresh item has id 0 and a null name until TestDAO
 * or a caller sets them.
 */
package com.eltarix.pudding.data;

/**
 * One row of the Test table (id, name) read and written by TestDAO.
 */
public class TestItem extends BaseObject {

	private static final long serialVersionUID = 7400553519407519935L;

	private int id = 0;
	private String name = null;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
