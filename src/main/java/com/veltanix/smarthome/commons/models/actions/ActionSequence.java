/*
 * Holds an ordered list of actions for one entity, each pairing an index with a long value, and
 * applies them to that entity by calling setState(index, value) in list order. Sequences are built
 * from a collection of values, from JSON, or as deep copies. The nested Adapter converts a
 * sequence to and from a JSON object with an "id" and a "functions" array of values. When reading,
 * it resolves the id through an EntityProvider and rebuilds each action's index from its array
 * position.
 */
package com.veltanix.smarthome.commons.models.actions;

import android.support.v4.util.ObjectsCompat;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.veltanix.smarthome.commons.models.Entity;
import com.veltanix.smarthome.commons.models.EntityProvider;
import com.veltanix.smarthome.commons.parsers.json.adapters.SimpleAdapter;
import com.veltanix.smarthome.commons.utils.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * This is the {@link EntityAction} that provides a sequence of {@link Action} that must be executed
 * one after each other.
 */
public class ActionSequence extends EntityAction
{
	/**
	 * List order is the order in which execute applies the actions.
	 */
	public List<Action> actions;

	/**
	 * Create an instance based on a list of actions.
	 */
	public ActionSequence(Entity entity, List<Action> actions)
	{
		super(entity);
		this.actions = actions;
	}

	/**
	 * Create an instance with an empty list of actions.
	 */
	private ActionSequence(Entity entity)
	{
		super(entity);

		actions = new ArrayList<>();
	}

	/**
	 * Indexes follow the collection's iteration order, so values [5, 7] give Action(entity, 0, 5)
	 * then Action(entity, 1, 7).
	 */
	public static ActionSequence createSequence(Entity entity, Collection<Long> values)
	{
		ActionSequence sequence = new ActionSequence(entity);

		Iterator<Long> iterator = values.iterator();
		for (int index = 0; index < values.size(); index++)
		{
			sequence.actions.add(new Action(entity, index, iterator.next()));
		}

		return sequence;
	}

	@Override
	public final EntityAction copy()
	{
		return deepCopy();
	}

	/**
	 * Copy ctor.
	 */
	private ActionSequence(ActionSequence other)
	{
		// Each action is copied one by one into a new list, and the entity set by super is
		// replaced with other.entity.copy(), or null when other has none.
		super(other);
		List<Action> actions = new ArrayList<>();

		for (Action action : other.actions)
		{
			actions.add(action.copy());
		}

		this.entity = other.entity == null ? null : other.entity.copy();
		this.actions = actions;
	}

	@Override
	public final void execute()
	{
		// Without an entity nothing runs; otherwise a later action with the same index overwrites
		// the state set by an earlier one.
		if (hasEntity())
		{
			for (Action action : actions)
			{
				entity.setState(action.index, action.value);
			}
		}
	}



	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		if (obj instanceof ActionSequence)
		{
			ActionSequence other = (ActionSequence)obj;
			// Actions are compared in order, and the superclass comparison is also required.
			return this.actions.equals(other.actions) && super.equals(other);
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		return ObjectsCompat.hash(this.entity, this.actions);
	}

	@SuppressWarnings("WeakerAccess")
	private ActionSequence deepCopy()
	{
		return new ActionSequence(this);
	}

	@Override
	public String toString()
	{
		// The Adapter's provider is only used when reading JSON, so null is enough here.
		return new GsonBuilder()
			.registerTypeAdapter(ActionSequence.class, new Adapter(null))
			.create()
			.toJson(this);
	}

	public static final class Adapter extends SimpleAdapter
		implements JsonDeserializer, JsonSerializer
	{
		private EntityProvider provider;

		/**
		 * Create an instance of the adapter.
		 *
		 * @param provider the entity database.
		 */
		public Adapter(EntityProvider provider)
		{
			this.provider = provider;
		}

		@Override
		public final Object deserialize(JsonElement json,
										Type type,
										JsonDeserializationContext context)
			throws JsonParseException
		{
			// Null is returned for input that is not a JSON object, and for an id the provider
			// does not know, which is logged as error 48.
			if (json instanceof JsonObject)
			{
				JsonObject object = json.getAsJsonObject();

				if (object != null)
				{
					long entityId = readLong(object, "id");
					Entity entity = provider.getEntity(entityId);

					if (entity != null)
					{
						List<Action> actions = new ArrayList<>();
						// The empty list given as the default yields a sequence with no actions,
						// and "functions" [3, 0] gives index 0 = 3 and index 1 = 0.
						List<Long> values = readList(object, "functions",
							context, new TypeToken<List<Long>>(){}.getType(), Collections.<Long>emptyList());

						for (int index = 0; index < values.size(); index++)
						{
							actions.add(new Action(entity, index, values.get(index)));
						}

						return new ActionSequence(entity, actions);
					}
					else
					{
						Log.e(String.format(Locale.US, "Error %d: Unknown entity %d (skipped)",
							48, entityId));
					}
				}
			}
			return null;
		}

		@Override
		public final JsonElement serialize(Object src, Type type, JsonSerializationContext context)
		{
			// Only values are written, because their positions become the indexes when read back.
			ActionSequence sequence = (ActionSequence)src;
			List<Long> values = new ArrayList<>();

			for (Action action : sequence.actions)
			{
				values.add(action.value);
			}

			JsonElement functions = context.serialize(values);

			JsonObject json = new JsonObject();
			json.addProperty("id", sequence.entity.id);
			json.add("functions", functions);
			return json;
		}
	}
}
