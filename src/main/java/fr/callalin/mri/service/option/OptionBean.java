/*
 * Reads configured thumbnail dimensions from Option entities, each stored under a size-specific
 * name as a "WIDTHxHEIGHT" string. When no option exists yet, the built-in default for that size
 * is persisted and returned, so later reads find the stored value. The three size-specific getters
 * all delegate to getThumbnailSize, which parses the stored string into a Point.
 */
package fr.callalin.mri.service.option;

import fr.callalin.mri.cicero.imageDatabase.Option;
import fr.callalin.mri.cicero.thumbnails.ThumbnailFilesystemItem.ThumbnailSize;

import java.awt.Point;
import java.util.List;

import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless()
@Remote(OptionService.class)
public class OptionBean implements OptionService {

	@PersistenceContext private EntityManager manager;

	public Point getThumbnailSize(ThumbnailSize thumbnailSize) {

		Query query = manager.createQuery("select o from Option as o where o.name =:name");
		query.setParameter("name",getOptionNameFor(thumbnailSize));

		List<Option> resultList = query.getResultList();

		// First read for a size stores its default, for example MEDIUM writes "100x100", and
		// returns it.
		if (resultList.isEmpty()) {
			Point defaultSize = getDefaultThumbnailSizeFor(thumbnailSize);
			createOption(getOptionNameFor(thumbnailSize), Integer.toString(defaultSize.x)
							+ "x" + Integer.toString(defaultSize.y));
			return defaultSize;
		}

		// Only the first match is used; a value of "150x150" splits into "150" and "150" and gives
		// Point(150, 150).
		Option option = resultList.get(0);
		String[] sizes = option.getValue().split("x");
		return new Point(Integer.parseInt(sizes[0]), Integer.parseInt(sizes[1]));

	}

	public Point getBigThumbnailSize() {

		return getThumbnailSize(ThumbnailSize.BIG);

	}

	public Point getMediumThumbnailSize() {

		return getThumbnailSize(ThumbnailSize.MEDIUM);

	}

	public Point getSmallThumbnailSize() {

		return getThumbnailSize(ThumbnailSize.SMALL);

	}

	private String getOptionNameFor(ThumbnailSize thumbnailSize) {

		String[] tab = { "small_thumbnail_size", "medium_thumbnail_size",
				"big_thumbnail_size" };
		// Indexing by ordinal ties this array's order to the declaration order of ThumbnailSize;
		// reordering either one maps sizes to the wrong stored names.
		return tab[thumbnailSize.ordinal()];

	}

	private void createOption(String name,String value) {
		Option newThumbnailSize = new Option(name, value);
		manager.persist(newThumbnailSize);
	}

	public  Point getDefaultThumbnailSizeFor(ThumbnailSize thumbnailSize){
		// SMALL, and any size other than MEDIUM or BIG, falls back to 50x50.
		Point result = defaultSmallThumbnailSize();
		if (thumbnailSize == ThumbnailSize.MEDIUM) {
			result = defaultMediumThumbnailSize();
		}
		if (thumbnailSize == ThumbnailSize.BIG) {
			result = defaultBigThumbnailSize();
		}
		return result;

	}

	public static Point defaultBigThumbnailSize() {
		return new Point(150,150);
	}

	public static Point defaultMediumThumbnailSize() {
		return new Point(100, 100);
	}

	public static Point defaultSmallThumbnailSize() {
		return new Point(50,50);
	}

	public EntityManager getManager() {
		return manager;
	}

	/**
	 * Lets the EntityManager be supplied when the bean runs outside the container.
	 */
	public void setManager(EntityManager manager) {
		this.manager = manager;
	}
}
