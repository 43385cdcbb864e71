package com.ixtavan.commons.lang.utils;

/**
 * Every method body is empty, so calling any of them has no effect.
 */
public class JavaDocDemo {
    /**
     * 描述
     */
    public static final String value = "value 123";
	/**
	*     构建
	*/
	public JavaDocDemo() {
	}
    public void baseDemo() {
    }

    /***
     * 描述
     */
    public void authorDemo() {
    }

    /***
     * 描述
     * @see #value
     */
    public void valueDemo() {
    }

	/**
	 * Each override only delegates to the empty parent method, so calls on this subclass do
	 * nothing either.
	 */
	public static class ChildJavaDocDemo extends JavaDocDemo {
		/**
		 * 扩展描述
		 */
		@Override
		public void baseDemo() {
			super.baseDemo();
		}

		/***
		 * 扩展描述
		 */
		@Override
		public void authorDemo() {
			super.authorDemo();
		}

		/***
		 * 扩展描述
		 * @see #value
		 */
		@Override
		public void valueDemo() {
			super.valueDemo();
		}

	}

    /***
     * 描述
     * @link #value
     */
    public void linkDemo() {
    }

    /***
     * 描述
     * @code
     *   JavaDocDemo demo= new JavaDocDemo();
     * </pre>
     */
    public void codeDemo() {
    }

    /***
     * 描述
     */
    public void preDemo() {
    }
}
