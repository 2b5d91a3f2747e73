package com.jalritix.android.PhysicsEngine;

import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;

/**
 * Physics settings of one view: the shape of its body, the body and fixture definitions handed to
 * JBox2D and, for circles, the radius in pixels.
 */
public class PhysicsConfig {

	public static final int SHAPE_TYPE_RECTANGLE = 0;

	/**
	 * 0 rectangle, 1 circle.
	 */
	public int shapeType;
	public BodyDef bodyDef;
	public FixtureDef fixtureDef;
	/**
	 * Circle radius in pixels; -1 lets Physics take the larger half-size of the view.
	 */
	public int radius;

	/**
	 * A dynamic rectangle with no fixed rotation and an automatic radius.
	 */
	public static PhysicsConfig create() {
		PhysicsConfig config = new PhysicsConfig();
		config.shapeType = SHAPE_TYPE_RECTANGLE;
		config.bodyDef = new BodyDef();
		config.bodyDef.type = BodyType.DYNAMIC;
		config.fixtureDef = new FixtureDef();
		config.fixtureDef.density = .2f;
		config.fixtureDef.friction = .3f;
		config.fixtureDef.restitution = .3f;
		config.radius = -1;
		return config;
	}
}
