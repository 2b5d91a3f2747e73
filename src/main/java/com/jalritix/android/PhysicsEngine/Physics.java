/*
 * Runs a JBox2D world behind a ViewGroup: coin bodies fall onto a body built from four polygons,
 * and both are drawn with drawables. The host view forwards size, layout and draw calls.
 * onSizeChanged stores the pixel size. onLayout rebuilds the world from the children (coin
 * template, buttons, pig) plus side walls and a floor. onDraw destroys queued coins, steps one 60
 * fps frame, paints, and invalidates to keep the loop running. A Handler runnable spawns coins
 * each second while the tracked position is inside the visible range, and the contact listener
 * queues coins for removal.
 */
package com.jalritix.android.PhysicsEngine;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.jalritix.android.R;

import java.util.ArrayList;
import java.util.Random;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.contacts.Contact;

public class Physics {

	private static final String TAG = Physics.class.getSimpleName();
	private boolean debugLog = false;

	// Time step of one frame at 60fps
	private static final float FRAME_RATE = 0.0166666668f;

	/**
	 * Solver passes handed to world.step on every frame; the constructor can override both from
	 * XML attributes.
	 */
	private int velocityIterations = 8;
	private int positionIterations = 3;

	public static final float EARTH_GRAVITY = 9.8f;
	/**
	 * Thickness of the walls and floor in dp; it is multiplied by density to get pixels.
	 */
	private static final int BOUND_SIZE_DP = 20;

	/**
	 * Static wall and floor bodies of the current world; emptied whenever createWorld rebuilds the
	 * world.
	 */
	private ArrayList<Body> bounds = new ArrayList<Body>();

	private float gravityX = 0f;
	private float gravityY = EARTH_GRAVITY;

	private float boundsSize;
	private boolean enablePhysics = true;
	private boolean hasBounds = true;

	/**
	 * Pixels per world meter; every body position, shape size and drawn bound passes through mToPx
	 * or pxToM with this value.
	 */
	private float pixelsPerMeter;

	private World world;
	private int width, height;
	private Paint debugPaint;
	private ViewGroup viewGroup;

	private float density;
    /**
     * The coin runnable only spawns while currentPosition lies within
     * firstItemVisible..lastItemVisible.
     */
    private int currentPosition;
    private int firstItemVisible;
    private int lastItemVisible;
    Random random = new Random();

    private ArrayList<Body> coinBodies = new ArrayList<Body>();
    /**
     * Coins hit during a step; JBox2D locks the world while stepping and contact callbacks run
     * inside the step, so they are destroyed at the start of the next onDraw instead.
     */
    private ArrayList<Body> coinBodiesToBeRemove = new ArrayList<Body>();
    private Body pigBody;
    private View coinView;
    private View pigView;
    private Drawable coinDrawable;
    private Drawable pigDrawable;
    /**
     * Self-reposting coin spawner; created once, the first time createWorld finds a coin child.
     */
    private Runnable mRunnable;

    private final Handler m_Handler = new Handler();
    private boolean fireCoinsStatus = true;
    /**
     * Raised by queueCoinRemoval and consumed by onDraw.
     */
    public boolean coinCollision = false;
    /**
     * Scale for the pig outline, recomputed in createWorld from the pig view's width.
     */
    float fact = 1.75f;

	public Physics(ViewGroup viewGroup, AttributeSet attrs) {
		this.viewGroup = viewGroup;
		debugPaint = new Paint();
		debugPaint.setColor(Color.MAGENTA);
		debugPaint.setStrokeWidth(5f);
		debugPaint.setStyle(Paint.Style.STROKE);
		density = viewGroup.getResources().getDisplayMetrics().density;
		boundsSize = density * BOUND_SIZE_DP;
		pixelsPerMeter = viewGroup.getResources().getDimensionPixelSize(R.dimen.physics_layout_dp_per_meter);

		// Each styled attribute index fills the field it is assigned to, keeping the current value
		// as default when absent.
		if (attrs != null) {
			TypedArray a = viewGroup.getContext().obtainStyledAttributes(
					attrs, R.styleable.Physics);
			enablePhysics = a.getBoolean(
					4, enablePhysics);
			gravityX = a.getFloat(
					2, gravityX);
			gravityY = a.getFloat(
					3, gravityY);
			hasBounds = a.getBoolean(
					0, hasBounds);
			boundsSize = a.getDimension(
					1, (density * BOUND_SIZE_DP));
			velocityIterations = a.getInt(
					7, velocityIterations);
			positionIterations = a.getInt(
					6, positionIterations);
			pixelsPerMeter = a.getFloat(
                    5, viewGroup.getResources().getDimensionPixelSize(R.dimen.physics_layout_dp_per_meter));
			a.recycle();
		}
        coinDrawable = ContextCompat.getDrawable(viewGroup.getContext(), R.drawable.coin);
        pigDrawable = ContextCompat.getDrawable(viewGroup.getContext(), R.drawable.pig);
        // Ties the spawner to the window: detaching stops coin creation, and reattaching resumes
        // it after one second.
        viewGroup.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (mRunnable != null) {
                    // Cancelling before reposting keeps at most one pending post, so coins do not
                    // double up after repeated attaches.
                    m_Handler.removeCallbacks(mRunnable);
                    m_Handler.postDelayed(mRunnable, 1000);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (mRunnable != null) {
                    m_Handler.removeCallbacks(mRunnable);
                }
            }
        });
	}

	public Physics(ViewGroup viewGroup) {
		this(viewGroup, null);
	}

	/**
	 * Must run before onLayout, because createWorld sizes and places the floor and walls from
	 * these values.
	 */
	public void onSizeChanged(int w, int h) {
		width = w;
		height = h;
	}

	public void onLayout(boolean changed) {
		if (debugLog)
			Log.d(TAG, "onLayout");

		// Every layout pass builds a brand new world, so coins already falling are dropped and the
		// pig and buttons restart from their view positions.
		createWorld();
	}

	public void onDraw(Canvas canvas) {
		if(!enablePhysics) return;
        if(coinCollision) {
            // Destroying queued coins before world.step keeps body destruction outside the locked
            // step.
            for(int i =0; i<coinBodiesToBeRemove.size();i++){
                coinCollision = false;
                removeCoinFromWorld(coinBodiesToBeRemove.get(i));
            }
            coinBodiesToBeRemove.clear();
        }

		// Advances exactly one 1/60 s frame per draw, regardless of the real time between draws.
		world.step(FRAME_RATE, velocityIterations, positionIterations);

        // Centres the pig drawable on the body position using the pig view's size; the body's
        // rotation is not applied to the drawing.
        pigDrawable.setBounds((((int)mToPx(pigBody.getPosition().x)-(pigView.getWidth()/2))),(((int)mToPx(pigBody.getPosition().y)-(pigView.getHeight()/2))),
                (((int)mToPx(pigBody.getPosition().x)+(pigView.getWidth()/2))) ,(((int)mToPx(pigBody.getPosition().y)+(pigView.getHeight()/2))));
        pigDrawable.draw(canvas);
        for(int i = 0;i<coinBodies.size();i++) {
            coinDrawable.setBounds((((int)mToPx(coinBodies.get(i).getPosition().x)-(coinView.getWidth()/2))),(((int)mToPx(coinBodies.get(i).getPosition().y)-(coinView.getHeight()/2))),
                    (((int)mToPx(coinBodies.get(i).getPosition().x)+(coinView.getWidth()/2))) ,(((int)mToPx(coinBodies.get(i).getPosition().y)+(coinView.getHeight()/2))));
            coinDrawable.draw(canvas);
        }
		// Requests another draw, which makes onDraw the simulation loop for as long as physics is
		// enabled.
		viewGroup.invalidate();
	}

	public void createWorld() {
		bounds.clear();
        // Clearing the coin lists here matters because their bodies belonged to the world being
        // replaced.
        coinBodiesToBeRemove.clear();
        coinBodies.clear();
		world = new World(new Vec2(gravityX, gravityY));
		world.setContactListener(contactListener);
        View pig = viewGroup.findViewById(R.id.pig);
        // Pig outline coordinates are written for a 160 px wide view; a 320 px pig gives fact 2,
        // so vertex x -80 becomes -160 px.
        fact = pig.getWidth()/160f;

		for (int i = 0; i < viewGroup.getChildCount(); i++) {
		    // The coin child only serves as a template for size, config and starting height; it
		    // gets no body of its own.
		    if(viewGroup.getChildAt(i).getId() == R.id.coin){
                coinView = viewGroup.getChildAt(i);
                // Starts the spawner only once; later rebuilds reuse the runnable already posted.
                if(mRunnable == null)
                    fireNewCoins();
            } else if(viewGroup.getChildAt(i).getId() == R.id.button){
		        createBody(viewGroup.getChildAt(i));
            } else if(viewGroup.getChildAt(i).getId() == R.id.pig)
            {
                pigView = viewGroup.getChildAt(i);
                createPigBody(viewGroup.getChildAt(i));
            }
		}
		if (hasBounds) {
			enableBounds();
		}
	}

	private void enableBounds() {
		hasBounds = true;
		createTopAndBottomBounds();
		createLeftAndRightBounds();
	}

	private void createTopAndBottomBounds() {
		// The int cast truncates to whole meters; for example, with 60 px and 50 px per meter, 1.2
		// becomes 1.0.
		final float hy = (int) pxToM(Math.round(boundsSize));
		final BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyType.STATIC;

		final PolygonShape poly = new PolygonShape();
		final int hx = (int) pxToM(width);
		poly.setAsBox(hx, hy);

		final FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = poly;
		fixtureDef.density = .5f;
		fixtureDef.friction = .3f;
		fixtureDef.restitution = 0.5f;
		fixtureDef.userData = R.id.physics_layout_body_bottom;

		// create bottom bounds
		bodyDef.position.set(0f, pxToM(height) + hy);
		// Half height hy placed at height + hy puts the floor's top edge exactly at the bottom of
		// the view; its half width of width meters covers x from -width to width.
		final Body body2 = world.createBody(bodyDef);
		body2.createFixture(fixtureDef);
		bounds.add(body2);
	}

	private void createLeftAndRightBounds() {
		// Each wall is half height meters tall on either side of y 0, so it spans -height..height.
		final float hx = (int) pxToM(Math.round(boundsSize));
		final float hy = (int) pxToM(height);
		final BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyType.STATIC;

		final PolygonShape poly = new PolygonShape();
		poly.setAsBox(hx, hy);

		final FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = poly;
		fixtureDef.density = .5f;
		fixtureDef.friction = .3f;
		fixtureDef.restitution = 0.5f;
		fixtureDef.userData = R.id.physics_layout_body_left;

		// first create left bounds
		bodyDef.position.set(-hx, 0f);
		// Centre at -hx puts the left wall's inner edge at x = 0.
		final Body body1 = world.createBody(bodyDef);
		body1.createFixture(fixtureDef);
		bounds.add(body1);

		// now create right bounds
		fixtureDef.userData = R.id.physics_layout_body_right;
		// Centre at width + hx puts the right wall's inner edge on the view's right edge.
		bodyDef.position.set(pxToM(width) + hx, 0f);
		final Body body2 = world.createBody(bodyDef);
		body2.createFixture(fixtureDef);
		bounds.add(body2);
	}

	private void createBody(View view) {
		// Config lookup order: the view tag, then the layout params, then a default; whichever is
		// found is cached back on the tag.
		PhysicsConfig config = (PhysicsConfig) view

				.getTag(R.id.physics_layout_config_tag);

		if (config == null) {
			if (view.getLayoutParams() instanceof PhysicsLayoutParams) {
				config = ((PhysicsLayoutParams) view.getLayoutParams())
						.getConfig();
			}

			// if we still don't have a config, then lets just creat one
			if (config == null) {
				config = PhysicsConfig.create();
			}

			view.setTag(R.id.physics_layout_config_tag, config);
		}

		BodyDef bodyDef = config.bodyDef;
		int x = view.getWidth() / 2;
		int y = view.getHeight() / 2;
		// Body definitions take the centre in meters, so half the view size is added to its
		// top-left corner.
		bodyDef.position.set(pxToM(view.getX() + x), pxToM(view.getY() + y));

		// create fixture and associate it with the body
		FixtureDef fixtureDef = config.fixtureDef;
		// shapeType 0 gives a box; any other value gives a circle.
		fixtureDef.shape = config.shapeType == 0 ? createBoxShape(view)
				: createCircleShape(view, config);
		// The view id becomes fixture user data, which the contact listener compares against.
		fixtureDef.userData = view.getId();
		Body body = world.createBody(bodyDef);
		body.createFixture(fixtureDef);
		// Storing the body on the view lets other code read it through the tag.
		view.setTag(R.id.physics_layout_body_tag, body);
	}

    private void createPigBody(View view) {
        PhysicsConfig  config = (PhysicsConfig) view
                .getTag(R.id.physics_layout_config_tag);

        if (config == null) {
            if (view.getLayoutParams() instanceof PhysicsLayoutParams) {
                config = ((PhysicsLayoutParams) view.getLayoutParams())
                        .getConfig();
            }

            // if we still don't have a config, then lets just creat one
            if (config == null) {
                config = PhysicsConfig.create();
            }

            view.setTag(R.id.physics_layout_config_tag, config);
        }

        BodyDef bodyDef = config.bodyDef;
        int x = view.getWidth() / 2;
        int y = view.getHeight() / 2;
        bodyDef.position.set(pxToM(view.getX() + x), pxToM(view.getY() + y));

        // The body is created before its fixtures, because the four polygons below are attached to
        // it one after another.
        pigBody = world.createBody(bodyDef);

        // create fixture and associate it with the body
        FixtureDef fixtureDef = config.fixtureDef;

        final PolygonShape polygon = new PolygonShape();

        // The vertex count passed to set must match the array length: 5 here, 4 for the other
        // outlines.
        polygon.set(
                new Vec2[]{
                        new Vec2(pxToM(1 * -68*fact), pxToM(1 * -60*fact)),
                        new Vec2(pxToM(1 * -40*fact), pxToM(1 * -60*fact)),
                        new Vec2(pxToM(1 * -26*fact), pxToM(1 * -48*fact)),
                        new Vec2(pxToM(1 * -30*fact), pxToM(1 * 0*fact)),
                        new Vec2(pxToM(1 * -80*fact), pxToM(1 * 0*fact)),

                }, 5);
        fixtureDef.shape = polygon;
        fixtureDef.userData = LEFT;
        pigBody.createFixture(fixtureDef);

        polygon.set(
                new Vec2[]{
                        new Vec2(pxToM(1 * 20*fact), pxToM(1 * -50*fact)),
                        new Vec2(pxToM(1 * 60*fact), pxToM(1 * -30*fact)),
                        new Vec2(pxToM(1 * 70*fact), pxToM(1 * 10*fact)),
                        new Vec2(pxToM(1 * 20*fact), pxToM(1 * 10*fact)),

                }, 4);
        fixtureDef.userData = RIGHT;
        fixtureDef.shape = polygon;
        pigBody.createFixture(fixtureDef);

        polygon.set(
                new Vec2[]{
                        new Vec2(pxToM(1 * -19*fact), pxToM(1 * -10*fact)),
                        new Vec2(pxToM(1 * 19*fact), pxToM(1 * -10*fact)),
                        new Vec2(pxToM(1 * 19*fact), pxToM(1 * 60*fact)),
                        new Vec2(pxToM(1 * -19*fact), pxToM(1 * 60*fact)),

                }, 4);
        // MIDDLE is the only pig fixture the contact listener reacts to; coins touching it are
        // removed.
        fixtureDef.userData = MIDDLE;
        fixtureDef.shape = polygon;
        pigBody.createFixture(fixtureDef);

        polygon.set(
                new Vec2[]{
                        new Vec2(pxToM(1 * 61*fact), pxToM(1 * -30*fact)),
                        new Vec2(pxToM(1 * 80*fact), pxToM(1 * -20*fact)),
                        new Vec2(pxToM(1 * 80*fact), pxToM(1 * -10*fact)),
                        new Vec2(pxToM(1 * 61*fact), pxToM(1 * -10*fact)),

                }, 4);
        fixtureDef.userData = TAIL;
        fixtureDef.shape = polygon;
        pigBody.createFixture(fixtureDef);

        // Same tag key as createBody, so the pig body can be read from its view in the same way.
        view.setTag(R.id.physics_layout_body_tag, pigBody);
    }

    private void fireNewCoins(){
        mRunnable = new Runnable() {

            @Override
            public void run() {
                // Ticks that fail the check still repost, so spawning resumes once the position is
                // back in range or firing is enabled.
                if(fireCoinsStatus && (currentPosition >= firstItemVisible && currentPosition <= lastItemVisible)) {
                    // Yields 1 or 2; a 2 spawns two coins, otherwise one.
                    int rand = random.nextInt(2) + 1;
                    if (rand == 2) {
                        createCoin(coinView);
                        createCoin(coinView);
                    } else
                        createCoin(coinView);
                }
                m_Handler.postDelayed(mRunnable, 1000);
            }
        };

        // The first batch is spawned immediately; later ones follow every 1000 ms.
        mRunnable.run();
    }

    private void createCoin(View view) {

        PhysicsConfig config = (PhysicsConfig) view
                .getTag(R.id.physics_layout_config_tag);

        if (config == null) {
            if (view.getLayoutParams() instanceof PhysicsLayoutParams) {
                config = ((PhysicsLayoutParams) view.getLayoutParams())
                        .getConfig();
            }

            // if we still don't have a config, then lets just creat one
            if (config == null) {
                config = PhysicsConfig.create();

            }

            view.setTag(R.id.physics_layout_config_tag, config);
        }

        // random horizontal start around the centre, random height above the coin view
        int xaxis = random.nextInt(width/2 + 100 - (width/2-100)) + (width/2-100);
        int yaxis = random.nextInt(150);

        BodyDef bodyDef = config.bodyDef;
        int x = view.getWidth() / 2;
        // Starts 0..149 px above the coin view's top edge; the half coin width turns the left
        // offset into a centre.
        bodyDef.position.set(pxToM(xaxis + x), pxToM(view.getY() - yaxis));

        // create fixture and associate it with the body
        FixtureDef fixtureDef = config.fixtureDef;
        fixtureDef.shape = config.shapeType == 0 ? createBoxShape(view)
				: createCircleShape(view, config);
        fixtureDef.userData = view.getId();
        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef);
        view.setTag(R.id.physics_layout_body_tag, body);
        // Only bodies in coinBodies are drawn as coins or accepted by queueCoinRemoval.
        coinBodies.add(body);
    }

    private void removeCoinFromWorld(Body body) {
        // The list entry is dropped before destroyBody, so the next onDraw never draws a destroyed
        // body.
        coinBodies.remove(body);
        world.destroyBody(body);
    }

	private PolygonShape createBoxShape(View view) {
        PolygonShape poly = new PolygonShape();
		// setAsBox takes half extents; a 100x40 px view gives a box 50x20 px from its centre.
		poly.setAsBox(pxToM(view.getWidth() / 2),
				pxToM(view.getHeight() / 2));
		return poly;
	}

	private CircleShape createCircleShape(View view, PhysicsConfig config) {
		CircleShape circle = new CircleShape();
		// A radius of -1 means unset; it becomes the larger half side (a 40x60 view gives 30 px)
		// and is saved in config for later calls.
		if (config.radius == -1) {
			config.radius = Math.max(view.getWidth() / 2,
					view.getHeight() / 2);
		}
		circle.m_radius = pxToM(config.radius);
		return circle;
	}

	/**
	 * Call before the next layout pass, because createBody reads this tag first.
	 */
	public static void setPhysicsConfig(View view, PhysicsConfig config) {
		view.setTag(R.id.physics_layout_config_tag, config);
	}

	private final ContactListener contactListener = new ContactListener() {

		@Override
		public void beginContact(Contact contact) {
            // Checks the floor on either fixture first, then the pig's middle; queueCoinRemoval
            // ignores any other body, so a button touching the floor is left alone.
            if((int)contact.getFixtureA().m_userData == R.id.physics_layout_body_bottom){
                queueCoinRemoval(contact.getFixtureB().getBody());
            } else if((int)contact.getFixtureB().m_userData == R.id.physics_layout_body_bottom){
                queueCoinRemoval(contact.getFixtureA().getBody());
            } else if((int)contact.getFixtureB().m_userData == MIDDLE){
                queueCoinRemoval(contact.getFixtureA().getBody());
            } else if((int)contact.getFixtureA().m_userData == MIDDLE){
                queueCoinRemoval(contact.getFixtureB().getBody());
            }

            }


		@Override
		public void endContact(Contact contact) {
		}

		@Override
		public void preSolve(Contact contact, Manifold oldManifold) {
		}

		@Override
		public void postSolve(Contact contact, ContactImpulse impulse) {
		}

	};

	private void queueCoinRemoval(Body body) {
		// Accepts coins only, and each coin once, even when it touches several fixtures in one
		// step.
		if (!coinBodies.contains(body) || coinBodiesToBeRemove.contains(body)) return;
		coinCollision = true;
		// Stops the coin where it hit, so it does not move until it is destroyed on the next
		// frame.
		body.setAngularVelocity(0);
		body.setLinearVelocity(new Vec2(0,0));
		coinBodiesToBeRemove.add(body);
	}

	private float mToPx(float meters) {
		// With 50 px per meter, 2 m becomes 100 px; pxToM is the exact inverse.
		return meters * pixelsPerMeter;
	}

	private float pxToM(float pixels) {
		return pixels / pixelsPerMeter;
	}

	/**
	 * The stored values are used by the next createWorld; a live world is also updated right away.
	 */
	public void setGravity(float x, float y) {
		gravityX = x;
		gravityY = y;
		if (world != null) {
			world.setGravity(new Vec2(x, y));
		}
	}

    /**
     * User data for the four pig fixtures, checked by the contact listener.
     */
    private static int LEFT = 1;
    private static int RIGHT = 2;
    private static int MIDDLE = 3;
    private static int TAIL = 4;

    /**
     * Collapses the visible range to this one position, so call this before updateFirstItemVisible
     * or updateLastItemVisible, which would otherwise be overwritten.
     */
    public void updateCurrentPosition(int currentPosition){
        this.currentPosition = currentPosition;
        this.firstItemVisible = currentPosition;
        this.lastItemVisible = currentPosition;
    }

    public void updateLastItemVisible(int lastItemVisible){
        this.lastItemVisible = lastItemVisible;
    }

    public void updateFirstItemVisible(int firstItemVisible){
        this.firstItemVisible = firstItemVisible;
    }

    /**
     * When false, spawner ticks keep reposting but create no coins.
     */
    public void enableFireCoins(boolean fireCoins){
        fireCoinsStatus = fireCoins;
    }

}
