// Stand-in for ome.xml.model.primitives.PrimitiveType of the OME model (Bio-Formats ome-xml 4.4,
// schema 2012-06): a value that the schema restricts, compared by value.
package ome.xml.model.primitives;

import java.io.Serializable;

public abstract class PrimitiveType<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	protected T value;

	public PrimitiveType(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}

	@Override
	public boolean equals(Object other) {
		return other != null && other.getClass() == getClass() && value.equals(((PrimitiveType<?>) other).value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}
}
