/*
 * Grid model of the robot's world. Each cell has three layers of Animation (under, obstacle, over)
 * and an image key, and the map also keeps an ordered history of paint strokes, a per-cell grid of
 * the last paint, a list of beacons and the robot's start cell. createScaledMap turns a loaded map
 * into a display map whose tiles come from a Skin. The obstacle layer doubles as the collision
 * grid, so a beacon's cell holds a shared marker animation. createRestorePoint snapshots the state
 * and restore copies it back, while update advances the animations registered in realAnimations.
 */
package robo;

import java.awt.Image;
import java.util.ArrayList;

import robo.Robot.Paint;
import robo.gui.Animation;
import robo.gui.Skin;

public class TileMap {

	private int width;
	private int height;
	private Image background;
	/**
	 * The tile grids are indexed [x][y], and a null entry means nothing in that layer.
	 */
	private Animation[][] underTiles;
	private Animation[][] obstacleTiles;
	private Animation[][] overTiles;
    /**
     * In createScaledMap, '@' marks a ground tile and any other key an obstacle tile.
     */
    private char[][] imageKeys;
    /**
     * Oldest stroke first; the paint colour queries depend on this order.
     */
    private final ArrayList<Stroke> strokes;
    /**
     * Last paint applied to each cell; null means unpainted.
     */
    private Paint[][] painted;
    private ArrayList<Beacon> beacons;
    /**
     * Shared marker put in obstacle cells that hold a beacon, so the cell blocks movement.
     */
    private final Animation dummyAnimation = new Animation();
    /**
     * Tile copies whose isRealAnimation is true; only these are advanced by update.
     */
    private ArrayList<Animation> realAnimations;
    private int robotStartX = 3;
    private int robotStartY = 3;
    private TileMap resetMap;

    public TileMap (final int width, final int height, final char[][] imageKeys) {
        this.width = width;
        this.height = height;
        underTiles = new Animation[width][height];
        obstacleTiles = new Animation[width][height];
        overTiles = new Animation[width][height];
        this.imageKeys = imageKeys;
        strokes = new ArrayList<Stroke>();
        painted = new Paint[width][height];
        beacons = new ArrayList<Beacon>();
    	realAnimations = new ArrayList<Animation>();
    }
    
    /**
     * Builds a snapshot. The tile and painted grids get fresh arrays filled cell by cell, while
     * the Animation objects in them are shared. Strokes and beacons are copied one by one, and the
     * background is left null.
     */
    public TileMap (TileMap tm) {
    	this(tm.width, tm.height, tm.imageKeys);
    	for(int y=0; y<height; y++) {
    		for(int x=0; x<width; x++) {
    			painted[x][y] = tm.painted[x][y];
    		}
    	}
    	for(int y=0; y<height; y++) {
    		for(int x=0; x<width; x++) {
    			underTiles[x][y] = tm.underTiles[x][y]; 
    		}
    	}
    	for(int y=0; y<height; y++) {
    		for(int x=0; x<width; x++) {
    			obstacleTiles[x][y] = tm.obstacleTiles[x][y]; 
    		}
    	}
    	for(int y=0; y<height; y++) {
    		for(int x=0; x<width; x++) {
    			overTiles[x][y] = tm.overTiles[x][y]; 
    		}
    	}
    	for(int y=0; y<height; y++) {
    		for(int x=0; x<width; x++) {
    			imageKeys[x][y] = tm.imageKeys[x][y]; 
    		}
    	}
    	for (Stroke s: tm.strokes) strokes.add(new Stroke(s));
    	for (Beacon b: tm.beacons) beacons.add(new Beacon(b));
        realAnimations = new ArrayList<Animation>(tm.realAnimations);
    	robotStartX = tm.robotStartX;
    	robotStartY = tm.robotStartY;
    }
    
    public int getWidth () {
        return obstacleTiles.length;
    }

    /**
     * Reads the first column, so the map needs at least one column.
     */
    public int getHeight () {
        return obstacleTiles[0].length;
    }
    
    public void setRobotStartPosition(int x, int y) {
    	this.robotStartX = x;
    	this.robotStartY = y;
    }

    public Animation[][] getObstacleTiles() {
		return obstacleTiles;
	}

    public Animation[][] getUnderTiles() {
		return underTiles;
	}

    public Animation[][] getOverTiles() {
		return overTiles;
	}


	public ArrayList<Beacon> getBeacons () {
        return beacons;
    }
    
    /**
     * Builds a new map with fresh tile arrays but the same imageKeys array. Each cell gets exactly
     * one skin animation: ground keys go to the under layer and all other keys to the obstacle
     * layer. The setters store copies and register any real animations with the new map.
     */
    public TileMap createScaledMap(Skin skin){
    	// Create a TileMap to appear on the screen (possibly upscaled).
        TileMap scaledMap = new TileMap(width, height, imageKeys);
        // Copy the strokes, beacons etc. from this map to the 'display map'.
    	for (Stroke s: strokes) scaledMap.updateStroke(s.x, s.y, s.type, s.paint);
    	for (Beacon b: beacons) scaledMap.beacons.add(new Beacon(b));
    	// A beacon's cell blocks movement; a carried one is parked at (-1, -1).
    	for (Beacon b: beacons) if (b.x >= 0) scaledMap.obstacleTiles[b.x][b.y] = scaledMap.dummyAnimation;
    	scaledMap.robotStartX = robotStartX;
    	scaledMap.robotStartY = robotStartY;
    	// Add appropriate background
    	scaledMap.background = skin.getImage("background");
        // Add the upscaled tiles
    	for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
            	char c = imageKeys[x][y];
            	// '@' means: ground tile
            	if (c == '@') {
            		scaledMap.setUnderTile(x, y, skin.getAnimation(c));
            	// Any other key means: obstacle tile
            	} else {
            		scaledMap.setObstacleTile(x, y, skin.getAnimation(c));
            	}
            }
        }
        return scaledMap;
    }

    public Beacon getBeacon(int x, int y){
        for(Beacon b : beacons){
            if(b.getX() == x && b.getY() == y){
                return b;
            }
        }
        return null;
    }
    
    /**
     * Position in list order, or -1 if no beacon sits at (x, y). This is the index that
     * pickUpBeacon and putDownBeacon take.
     */
    public int getBeaconIndex(int x, int y) {
    	for (int i = 0; i < beacons.size(); i++){
    		Beacon b = beacons.get(i);
    		if(b.getX() == x && b.getY() == y){
                return i;
            }
    	}
    	return -1;
    }
    
    /**
     * Clears the beacon's obstacle cell and parks it at (-1, -1), so no grid lookup matches it. It
     * stays in the list, so the same index can later be passed to putDownBeacon.
     */
    public void pickUpBeacon(int index) {
    	Beacon b = beacons.get(index);
    	obstacleTiles[b.x][b.y] = null;
    	b.x = b.y = -1;
    }
    
    public void putDownBeacon(int i, int x, int y) {
    	Beacon b = beacons.get(i);
    	b.setX(x);
        b.setY(y);
    	obstacleTiles[x][y] = dummyAnimation; // the beacon's cell counts as an obstacle
    }

    public void setBeacons (ArrayList<Beacon> beacons) {
        this.beacons = beacons;
    }

    public Paint[][] getPainted(){
        return painted;
    }
    
    public void setPainted(Paint[][] painted) {
    	this.painted = painted;
    }
    
    public ArrayList<Animation> getRealAnimations(){
    	return realAnimations;
    }

    /**
     * Cells outside the grid read as null, the same as an empty cell.
     */
    public Animation getTile (int x, int y) {
        if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight()) {
            return null;
        } else {
            return obstacleTiles[x][y];
        }
    }
    
    public int getRobotStartX() {
    	return robotStartX;
    }
    
    public int getRobotStartY() {
    	return robotStartY;
    }
    
    /**
     * Saves the current state of this map, that it can be restored to
     * with restore().
     */
    public void createRestorePoint() {
    	// Snapshot through the copy constructor, so later edits to this map leave it unchanged.
    	resetMap = new TileMap(this);
    }
    
    /** 
     * Resets this map to the restore point that was previously set by calling
     * createRestorePoint.
     */
    public void restore() {
    	// Requires an earlier createRestorePoint. It copies painted and obstacle cells back and
    	// rebuilds strokes and beacons from fresh copies, so restore can be repeated. The under
    	// and over layers are not touched.
    	for(int y=0; y<height; y++) {
    		for(int x=0; x<width; x++) {
    			painted[x][y] = resetMap.painted[x][y];
    		}
    	}
    	for(int y=0; y<height; y++) {
    		for(int x=0; x<width; x++) {
    			obstacleTiles[x][y] = resetMap.obstacleTiles[x][y]; 
    		}
    	}
    	strokes.clear();
    	for (Stroke s: resetMap.strokes) strokes.add(new Stroke(s));
    	beacons.clear();
    	for (Beacon b: resetMap.beacons) beacons.add(new Beacon(b));
        realAnimations = new ArrayList<Animation>(resetMap.realAnimations);
    	robotStartX = resetMap.robotStartX;
    	robotStartY = resetMap.robotStartY;
    }


	/**
     * Gets the image used as the background, or {@code null} if no
     * background image is used.
     */
    public Image getBackground () {
        return background;
    }

    /**
     * Sets the image used as the background, or {@code null} if no
     * background image is used.
     */
    public void setBackground (Image background) {
        this.background = background;
    }

    
    /**
     * Fills only an empty cell, with a blank Animation, and keeps any tile already there.
     */
    public void setObstacle(int x, int y){
    	if (getTile(x,y) == null)
    		obstacleTiles[x][y] = new Animation();
    }

    /**
     * A null tile is ignored. The cell holds a copy, so its animation state is independent of the
     * skin's.
     */
    public void setObstacleTile (int x, int y, Animation tile) {
        if(tile != null){
            Animation newTile = new Animation(tile);
            obstacleTiles[x][y] = newTile;
            if(newTile.isRealAnimation()){
            	realAnimations.add(newTile);
            }
        }
    }

	public void setUnderTile(int x, int y, Animation tile) {
    	if(tile != null){
            Animation newTile = new Animation(tile);
            underTiles[x][y] = newTile;
            if(newTile.isRealAnimation()){
            	realAnimations.add(newTile);
            }
        }
    }

	public void setOverTile(int x, int y, Animation tile) {
    	if(tile != null){
            Animation newTile = new Animation(tile);
            overTiles[x][y] = newTile;
            if(newTile.isRealAnimation()){
            	realAnimations.add(newTile);
            }
        }
    }

    public boolean hasNoObstacle (int x1, int y1) {
        return getTile(x1, y1) == null;
    }

    public ArrayList<Stroke> getStrokes() {
        return strokes;
    }

    /**
     * Empties the history and swaps in a new, all-null painted grid.
     */
    public void resetStrokes(){
        strokes.clear();
        painted = new Paint[width][height];
    }

    public boolean isPainted(int x, int y){
    	return painted[x][y] != null;
    }

    /**
     * Matches by coordinates through Beacon.equals.
     */
    public boolean containsBeacon(int x,int y){
        return beacons.contains(new Beacon(x,y));
    }

    /**
     * Scans strokes newest first, and the first stroke covering the cell decides the answer. A dot
     * covers (x,y), down covers (x,y) and (x,y+1), and right covers (x,y) and (x+1,y). Example:
     * white right at (2,5), then black dot at (3,5). A query at (3,5) hits the dot and returns
     * false; a query at (2,5) skips it and hits the white stroke, returning true.
     */
    public boolean containsWhitePaint(int x, int y){
        if(!isPainted(x,y))
        	return false;
        Stroke s;
        for (int j = strokes.size() - 1; j >= 0; j--) {
        	s = strokes.get(j);
        		if(s.type == Stroke.Type.dot){
        			if (s.paint == Paint.black && s.x == x && s.y == y) return false;
        			if (s.paint == Paint.white && s.x == x && s.y == y) return true;
        		} else if (s.type == Stroke.Type.down){
        			if(s.paint == Paint.black && s.x == x && (s.y + 1 == y || s.y == y)) return false;
        			if(s.paint == Paint.white && s.x == x && (s.y + 1 == y || s.y == y)) return true;
        		} else if (s.type == Stroke.Type.right){
        			if(s.paint == Paint.black && (s.x + 1 == x || s.x  == x) && s.y == y) return false;
        			if(s.paint == Paint.white && (s.x + 1 == x || s.x  == x) && s.y == y) return true;
        		}
    	}
    	return false;
    }

    /**
     * Same newest-first scan as containsWhitePaint, with the colours swapped.
     */
    public boolean containsBlackPaint(int x, int y){
        if(!isPainted(x,y))
        	return false;
        Stroke s;
        for (int j = strokes.size() - 1; j >= 0; j--) {
        	s = strokes.get(j);
        	if(s.type == Stroke.Type.dot){
        		if(s.paint == Paint.white && s.x == x && s.y == y) return false;
        		if(s.paint == Paint.black && s.x == x && s.y == y) return true;
        	} else if (s.type == Stroke.Type.down){
        		if(s.paint == Paint.white && s.x == x && (s.y + 1 == y || s.y == y)) return false;
        		if(s.paint == Paint.black && s.x == x && (s.y + 1 == y || s.y == y)) return true;
        	} else if (s.type == Stroke.Type.right){
        		if (s.paint == Paint.white && (s.x + 1 == x || s.x  == x) && s.y == y) return false;
        		if (s.paint == Paint.black && (s.x + 1 == x || s.x  == x) && s.y == y) return true;
        	}
    	}
    	return false;
    }

    /**
     * The beacon's cell is also marked as an obstacle.
     */
    public void addBeacon(int x, int y) {
    	beacons.add(new Beacon(x,y));
    	obstacleTiles[x][y] = dummyAnimation;
    }
    
    /**
     * Splits a line into unit segments anchored at the smaller coordinate, checking horizontal
     * first. Example: paint(5,1,2,1,p) adds right strokes at x=2, 3 and 4, which cover cells 2 to
     * 5. Equal endpoints give a single dot.
     */
    public void paint(int x1, int y1, int x2, int y2, Paint p){
        if(x2 - x1 > 0){
            for(int xi = x1; xi < x2; xi++) updateStroke(xi, y1, Stroke.Type.right, p);
        } else if (x2 - x1 < 0){
            for(int xi = x2; xi < x1; xi++) updateStroke(xi, y1, Stroke.Type.right, p);
        } else if (y2 - y1 > 0){
            for(int yi = y1; yi < y2; yi++) updateStroke(x1, yi, Stroke.Type.down, p);
        } else if (y2 - y1 < 0){
            for(int yi = y2; yi < y1; yi++) updateStroke(x1, yi, Stroke.Type.down, p);
        } else {
        	updateStroke(x1, y1, Stroke.Type.dot,p);
        }
    }
    
    public void paint(int x, int y, Paint p){
        updateStroke(x,y,Stroke.Type.dot,p);
    }

    /**
     * Only the append is done under the list's lock. A segment also paints its second cell, so
     * (x+1, y) or (x, y+1) must lie on the grid.
     */
    public void updateStroke(int x, int y, Stroke.Type t, Paint p) {
    	synchronized (strokes) {
    		strokes.add(new Stroke(x,y,t,p));
    	}
        if (t == Stroke.Type.dot) {
            painted[x][y] = p;
        } else if (t == Stroke.Type.down) {
        	painted[x][y+1] = p;
        	painted[x][y] = p;
        } else if (t == Stroke.Type.right) {
            painted[x+1][y] = painted[x][y] = p;
        }
    }
        
    /**
     * Decodes stroke codes: '-' is right, '.' is dot and '|' is down, while 'b' is black and 'w'
     * is white. Unknown characters add nothing.
     */
    public void updateStroke(int x, int y, char type, char paint) {
    	Stroke.Type t = null;
    	switch(type) {
    		case '-':
    			t = Stroke.Type.right;
    			break;
    		case '.':
    			t = Stroke.Type.dot;
    			break;
    		case '|':
    			t = Stroke.Type.down;
    			break;
    	}
    	Paint p = null;
    	switch(paint) {
    		case 'b':
    			p = Paint.black;
    			break;
    		case 'w':
    			p = Paint.white;
    			break;
    	}
    	if (t != null && p != null) updateStroke(x,y,t,p);
    }

    /**
     * A stroke of paint on the map: a dot in one cell, or a line from a cell
     * to its right or lower neighbour.
     */
    public static class Stroke {
            public enum Type{
                    down,right,dot;
            }

            private Type type;
            private Paint paint;
            private int x;
            private int y;
            
            public Stroke(int x, int y, Type type, Paint paint) {
            	this.x = x;
            	this.y = y;
            	this.type = type;
            	this.paint = paint;
            }
            
            public Stroke(Stroke s) {
            	this.x = s.x;
            	this.y = s.y;
            	this.type = s.type;
            	this.paint = s.paint;
            }

            public Paint getPaint() {
                    return paint;
            }

            public Type getType() {
                    return type;
            }

            public int getX() {
                    return x;
            }

            public int getY() {
                    return y;
            }
            
            public String toString(){
            	return "Stroke";
            }
	}

    /**
     * Inner class, so each beacon belongs to a TileMap instance. Equality and hashing use the
     * position only.
     */
    public class Beacon {

        private int x;
        private int y;

        public Beacon(int x, int y){
            this.x = x;
            this.y = y;
        }

        public Beacon(Beacon b){
            this.x = b.x;
            this.y = b.y;
        }

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Beacon)) {
                return false;
            }

            Beacon beacon = (Beacon) o;

            if (x != beacon.x) {
                return false;
            }
            if (y != beacon.y) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Consistent with equals. Example: (2,3) gives 29*2+3 = 61.
            int result = x;
            result = 29 * result + y;
            return result;
        }

        public String toString(){
        	return "Beacon[" + this.x + ", " + this.y + "]";
        }
    }
    
    /**
     * Synchronized on the map, it advances each registered animation by deltaT.
     */
    public synchronized void update(long deltaT){
    	for(Animation ani : realAnimations){
    		ani.update(deltaT);
    	}
    }
    
    /**
     * Renders row by row: '#' for an obstacle (beacons included), 'o' for a painted cell and a
     * space otherwise.
     */
    public String toString() {
    	String s = "";
    	for(int y = 0; y < this.getHeight(); y++) {
    		for(int x = 0; x < this.getWidth(); x++) {
    			if(this.getTile(x,y) != null) {
    				s = s + "#";
    			} else if (this.isPainted(x, y)) {
    				s = s + "o";
    			} else {
    				s = s + " ";
    			}
    		}
    		s = s + "\n";
    	}
    	return s;
    }
}
