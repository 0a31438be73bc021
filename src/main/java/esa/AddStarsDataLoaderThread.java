package esa;

/**
 * Loads the stars of fk5stars.txt into the star object, in the background.
 */
public class AddStarsDataLoaderThread extends Thread {

	int obj; // star object in renderer
	double radius; // radius of the star sphere
	D3ObjectLoader d3ol;

	public AddStarsDataLoaderThread(int obj, double radius, D3ObjectLoader d3ol) {
		this.obj = obj;
		this.radius = radius;
		this.d3ol = d3ol;
	}

	public void run() {
		d3ol.generateFKStars(obj);
	}
}
