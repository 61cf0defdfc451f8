/*
 * Fills the fields of an object from their Binding annotations by reflection, walking the object's
 * class and each superclass up to Object. A View field receives the view found by id in the
 * WindowContext and may then get a text, hint or other string setter applied. Color, string and
 * dimen fields receive the resource for the id, and other fields receive the annotation's literal
 * or i18n value. A ViewBinding target gets initProperties only after every field is handled, so
 * that method can rely on the bound fields.
 */
package org.quatetix.tv.player.utils;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvishew.xlog.XLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.quatetix.tv.player.dialog.binding.ViewBinding;
import org.quatetix.tv.support.annotation.Binding;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.ResId;
import org.quatetix.tv.support.utils.Beans;
import org.quatetix.tv.support.utils.Strs;

public class Bindings {

	/**
	 * Builds a label for log messages: the i18n property's title, name and value when one is set,
	 * else the title, falling back to the i18n key when the title is blank.
	 */
	private static String getFieldName(Binding binding) {
		if(binding.i18n_prop() != null) {
			return String.format("%s(%s: %s)", binding.i18n_prop().getTitle(), binding.i18n_prop().name(), binding.i18n_prop().getValue());
		} else {
			return Strs.isBlank(binding.title()) ? binding.i18n_key() : binding.title();
		}
	}

	private static Method getSetter(Binding binding, Object source) {
		try {
			return source.getClass().getMethod(binding.setter(), String.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The i18n property takes precedence over the literal value, EMPTY counts as no property, and
	 * null means nothing is applied to the view.
	 */
	private static String getBindingPropertyValue(Binding binding) {
		if(binding.i18n_prop() != null && binding.i18n_prop() != I18nProperty.EMPTY) {
			return binding.i18n_prop().getValue();
		} else if(Strs.isNotBlank(binding.value())) {
			return binding.value();
		} else {
			return null;
		}
	}

	/**
	 * The view must be stored in the field before any value is applied; if Beans.setValue reports
	 * failure, the method logs and returns without touching the view.
	 */
	private static void bindingView(Object source, Field field, Binding binding, WindowContext ctx) {
		View view = ctx.findViewById(binding.id());
		if(view != null) {
			if(view instanceof EditText) {
				Views.hideSoftInput(((EditText)view));
			}
			if(Beans.setValue(field, source, view) == false) {
				XLog.e("Binding init: not set view(%s): %d", getFieldName(binding), binding.id());
				return;
			}
			String value = getBindingPropertyValue(binding);
			if(value != null) {
				if(Strs.isNotBlank(binding.setter())) {
					// setHint on a TextView is called directly; any other setter name is looked up
					// as a public method taking one String, and a missing method is logged by
					// getSetter and skipped.
					if(view instanceof TextView && "setHint".equals(binding.setter())) {
						((TextView)view).setHint(value);
					} else {
						Method method = getSetter(binding, view);
						if(method != null) {
							Beans.setValue(method, view, value);
						}
					}
				} else {
					// With no setter the value becomes the text, which affects only TextView and
					// its subclasses.
					Bindings.setText(view, value);
				}
			}
		} else {
			XLog.e("Binding init: not found view(%s): %d", getFieldName(binding), binding.id());
		}
	}

	/**
	 * Here the literal value wins over the i18n property, the reverse of getBindingPropertyValue;
	 * when both are blank or EMPTY the field keeps its current value.
	 */
	private static void bindingValue(Object source, Field field, Binding binding) {
		if(!Strs.isBlank(binding.value())) {
			Beans.setValue(field, source, binding.value());
		} else {
			if(binding.i18n_prop() != null && binding.i18n_prop() != I18nProperty.EMPTY) {
				Beans.setValue(field, source, binding.i18n_prop().getValue());
			}
		}
	}

	/**
	 * Only Integer or int fields are set; other field types are left alone and false is returned.
	 */
	private static boolean bindingColor(WindowContext ctx, Object source, Field field, Binding binding) {
		if(binding.type() == ResId.COLOR && (field.getType() == Integer.class || field.getType() == Integer.TYPE)) {
			return Beans.setValue(field, source, ctx.getContext().getResources().getColor(binding.id()));
		}
		return false;
	}

	private static boolean bindingString(WindowContext ctx, Object source, Field field, Binding binding) {
		if(binding.type() == ResId.STRING && field.getType() == String.class) {
			return Beans.setValue(field, source, ctx.getContext().getResources().getString(binding.id()));
		}
		return false;
	}

	/**
	 * Float fields get the raw dimension, while int fields get getDimensionPixelSize, which rounds
	 * to whole pixels; other types are left alone.
	 */
	private static boolean bindingDimen(WindowContext ctx, Object source, Field field, Binding binding) {
		if(binding.type() == ResId.DIMEN) {
			if(field.getType() == Float.class || field.getType() == Float.TYPE) {
				return Beans.setValue(field, source, ctx.getContext().getResources().getDimension(binding.id()));
			} else if(field.getType() == Integer.class || field.getType() == Integer.TYPE) {
				return Beans.setValue(field, source, ctx.getContext().getResources().getDimensionPixelSize(binding.id()));
			}
		}
		return false;
	}

	/**
	 * An exception is logged and stops the remaining fields, but the same target is still
	 * returned, so a caller may get a partly bound object.
	 */
	public static <B> B init(WindowContext ctx, B target) {
		if(target != null) {
			try {
				Class clazz = target.getClass();
				// The loop starts at the runtime class and climbs, so subclass fields are bound
				// before superclass fields.
				while(clazz != null && clazz != Object.class) {
					Field[] fields = clazz.getDeclaredFields();
					int len = (fields == null ? 0 : fields.length);
					for(int i = 0; i < len; i++) {
						Field field = fields[i];

						Binding binding = field.getAnnotation(Binding.class);
						if(binding != null) {
							// Any View field goes to bindingView whatever the annotation's type,
							// so the type decides only for non-view fields.
							if(View.class.isAssignableFrom(field.getType())) {
								Bindings.bindingView(target, field, binding, ctx);
							} else if(binding.type() == ResId.COLOR) {
								Bindings.bindingColor(ctx, target, field, binding);
							} else if(binding.type() == ResId.STRING) {
								Bindings.bindingString(ctx, target, field, binding);
							} else if(binding.type() == ResId.DIMEN) {
								Bindings.bindingDimen(ctx, target, field, binding);
							} else {
								Bindings.bindingValue(target, field, binding);
							}
						}
					}
					clazz = clazz.getSuperclass();
				}
				if(target instanceof ViewBinding) {
					((ViewBinding)target).initProperties();
				}
			} catch (Exception e) {
				e.printStackTrace();
				XLog.e("【Binding】 init binding exception: " + e.getMessage(), e);
			}
		}
		return target;
	}

	public static void setText(View view, String value) {
		if(view instanceof TextView) {
			((TextView)view).setText(value == null ? "" : value);
		}
	}

	/**
	 * i18n_prop must be non-null because its value is read directly.
	 */
	public static void setText(View view, I18nProperty i18n_prop) {
		Bindings.setText(view, i18n_prop.getValue());
	}

}
