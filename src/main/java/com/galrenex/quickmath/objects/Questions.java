/*
 * Generates one arithmetic quiz question with four answer choices and renders it as text. The
 * public get picks operand ranges from position and level, and the private get draws operands and
 * an operator and computes the result. getFalseAnswers then builds the choices with the true
 * answer first, before a random slot is swapped with it. getMath runs on a built question, and for
 * game type 1 it rewrites result and answer into a true/false form.
 */
package com.galrenex.quickmath.objects;

import java.util.ArrayList;
import java.util.Random;

public class Questions {
	// options
	public final static int OPERATOR_ADD = 0;
	public final static int OPERATOR_SUB = 1;
	public final static int OPERATOR_MUL = 2;
	public final static int OPERATOR_DIV = 3;
	public final static int OPTION_MUL = 1;

	public int resultIndex;
	public int result;
	public int userAnswer;
	public int[] operators;
	public int[] num;
	public int[] answer = new int[4];

	public boolean isCorrect(String answer) {
		return Integer.parseInt(answer) == result;
	}

	public String getMath(int gameType) {
		String rs = "";
		if (gameType == 0)
			rs = "";
		else {
			rs = String.valueOf(this.num[0]);
			switch (this.operators[0]) {
			case OPERATOR_ADD:
				rs += " + ";
				break;
			case OPERATOR_SUB:
				rs += " - ";
				break;
			case OPERATOR_MUL:
				rs += " x ";
				break;
			case OPERATOR_DIV:
				rs += " : ";
				break;
			}
			rs += String.valueOf(this.num[1]);
			rs += " = ";
			switch (gameType) {
			case 0:
				rs = "";
				break;
			case 1:
				// The length guard makes the rewrite happen once: a random choice becomes the
				// shown result and answer becomes {0, 1}. A resultIndex of 1 means the shown
				// result is the true one, because the index matched the old resultIndex, and 0
				// means it is not.
				if (this.answer.length > 2) {
					int index = new Random().nextInt(4);
					this.result = answer[index];
					this.answer = new int[] { 0, 1 };
					resultIndex = resultIndex != index ? 0 : 1;
				}
				rs += String.valueOf(result);
				break;
			case 2:
				rs += "?";
				break;
			}
		}
		return rs;
	}

	public int getScore(String answer) {
		this.userAnswer = Integer.parseInt(answer);
		return isCorrect(answer) ? 2 : -1;
	}

	private static Questions get(int minNum1, int maxNum1, int minNum2,
			int maxNum2, boolean mulAndDiv, boolean sign) {
		Questions rs = new Questions();
		Random r = new Random();
		rs.operators = new int[] { r.nextInt(mulAndDiv ? 4 : 2) };
		// Operands fall in [min, max): get(1, 10, ...) gives 1 to 9.
		int num1 = r.nextInt(maxNum1 - minNum1) + minNum1;
		int num2 = r.nextInt(maxNum2 - minNum2) + minNum2;
		int _num1_;

		switch (rs.operators[0]) {
		case OPERATOR_ADD:
			rs.result = num1 + num2;
			break;
		case OPERATOR_SUB:
			// Without sign, a smaller first operand is swapped, so 3 - 7 becomes 7 - 3 = 4 and no
			// result is negative.
			if (!sign && num1 < num2) {
				_num1_ = num1;
				num1 = num2;
				num2 = _num1_;
			}
			rs.result = num1 - num2;
			break;
		case OPERATOR_MUL:
			rs.result = num1 * num2;
			break;
		case OPERATOR_DIV:
			_num1_ = num1;
			// Division is built backwards so it is exact: num1 3 and num2 4 show as 12 : 4 with
			// result 3.
			num1 = num2 * _num1_;
			rs.result = _num1_;
			break;
		}
		rs.num = new int[] { num1, num2 };
		rs.answer = Questions.getFalseAnswers(num1, num2, rs.result, sign);
		rs.resultIndex = r.nextInt(4);
		if (rs.resultIndex > 0) {
			int temp = rs.answer[0];
			rs.answer[0] = rs.answer[rs.resultIndex];
			rs.answer[rs.resultIndex] = temp;
		}
		return rs;
	}

	private static int[] getFalseAnswers(int num1, int num2, int trueAnswer,
			boolean sign) {
		ArrayList<Integer> rs = new ArrayList<Integer>();
		rs.add(trueAnswer);
		Questions._addFalseAnswer(rs, num1 - num2, sign);
		Questions._addFalseAnswer(rs, num1 + num2, sign);
		if (trueAnswer > 1000) {
			Questions._addFalseAnswer(rs, trueAnswer + 100, sign);
			Questions._addFalseAnswer(rs, trueAnswer - 100, sign);
		}
		if (trueAnswer > 100) {
			Questions._addFalseAnswer(rs, trueAnswer + 10, sign);
			Questions._addFalseAnswer(rs, trueAnswer - 10, sign);
		}
		while (rs.size() < 5) {
			int r = new Random().nextInt(5);
			Questions._addFalseAnswer(rs, trueAnswer + r, sign);
			Questions._addFalseAnswer(rs, trueAnswer - r, sign);
		}
		int[] arr = new int[4];
		for (int i = 0; i < 4; i++) {
			arr[i] = rs.get(i);
		}
		return arr;
	}

	private static void _addFalseAnswer(ArrayList<Integer> arr, int num,
			boolean sign) {
		if (!sign) {
			num = Math.abs(num);
		}
		for (Integer i : arr) {
			if (i != null && i == num)
				return;
		}
		if (arr.size() > 3) {
			// Index 0, the true answer, is never touched; the element at a random later slot moves
			// to the end and the new value takes its place, e.g. [t, a, b, c] adding d at 2 gives
			// [t, a, d, c, b].
			int index = new Random().nextInt(arr.size() - 1) + 1;
			arr.add(arr.remove(index));
			arr.add(index, num);
		} else {
			arr.add(num);
		}
	}

	public static Questions get(int type, int level, int pos) {
		Questions rs;
		// Level 1 and up allows negative results, and level 2 and up adds multiplication and
		// division; type 0 makes a question whose answer is just a random index 0 to 3.
		boolean sign = level > 0, mulAndDiv = level > 1;
		if (type == 0) {
			rs = new Questions();
			rs.answer = new int[] { 0, 1, 2, 3 };
			rs.result = new Random().nextInt(4);
			rs.resultIndex = rs.result;
		} else if (pos < 10)
			rs = Questions.get(1, 10, 1, 10, mulAndDiv, sign);
		else if (pos < 20)
			rs = Questions.get(1, 20, 1, 10, mulAndDiv, sign);
		else if (pos < 30)
			rs = Questions.get(1, 20, 1, 20, mulAndDiv, sign);
		else if (level > 2)
			rs = Questions.get(1, 1000, 1, 100, mulAndDiv, sign);
		else
			rs = Questions.get(1, 100, 1, 100, mulAndDiv, sign);
		return rs;
	}
}
