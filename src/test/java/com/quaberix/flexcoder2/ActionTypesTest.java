/*
 * Checks that Action.create turns each distinct public static String constant of Action into an
 * action whose type is that string, with no two strings sharing a class. Reflection finds the
 * constants, and each created class is recorded against its string. The test then expects 96
 * classes, and null for an unknown string.
 */
package com.quaberix.flexcoder2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.quaberix.flexcoder2.items.Action;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActionTypesTest {

	@Test
	public void everyTypeStringCreatesItsOwnActionClass() throws Exception {
		Map<Class<?>, String> typeOfClass = new HashMap<>();
		for (Field field : Action.class.getFields()) {
			if (!Modifier.isStatic(field.getModifiers()) || field.getType() != String.class) {
				continue;
			}
			String type = (String) field.get(null);
			if (typeOfClass.containsValue(type)) {
				// A second name for a type string already seen.
				continue;
			}
			Action action = Action.create(RuntimeEnvironment.getApplication(), type);
			assertNotNull(type, action);
			assertEquals(type, action.type);
			// put returns the string the class was stored under before, so a non-null result means
			// two type strings build one class.
			String other = typeOfClass.put(action.getClass(), type);
			assertNull(action.getClass() + " is made for both " + other + " and " + type, other);
		}
		assertEquals(96, typeOfClass.size());
		assertNull(Action.create(RuntimeEnvironment.getApplication(), "NO SUCH ACTION"));
	}
}
