package fr.callalin.mri.cicero.imageDatabase;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A named setting of the application, e.g. "small_thumbnail_size" = "50x50". Several rows may
 * share a name; OptionBean reads the first. OPTION is reserved in MySQL, hence the table name.
 */
@Entity
@Table(name="cicero_option")
public class Option implements Serializable {

	private static final long serialVersionUID = 2212880170375529432L;
	private long id;
	private String name;
	private String value;

	public Option() {
	}

	public Option(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Column(name="name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name="option_value")
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
